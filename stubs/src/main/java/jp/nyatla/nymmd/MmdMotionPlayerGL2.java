// Stand-in for the MMD library's motion player: a model's bones posed by a motion at a time.
package jp.nyatla.nymmd;

public class MmdMotionPlayerGL2 {
    /** Each bone's skinning matrix. */
    public MmdMatrix[] _skinning_mat = new MmdMatrix[0];
    private MmdPmdModelMc model;

    public void setPmd(MmdPmdModelMc model) {
        this.model = model;
        _skinning_mat = new MmdMatrix[model.bones.size()];
        for (int i = 0; i < _skinning_mat.length; i++) _skinning_mat[i] = new MmdMatrix();
    }

    public void setVmd(MmdVmdMotionMc motion) {}

    /** Poses the bones at the time; with no motion data read, they stay at rest. */
    public void updateMotion(float time) {}

    public int getBoneIndexByName(String name) { return model == null ? -1 : model.bones.indexOf(name); }

    /** A 4x4 matrix, row-major. */
    public static class MmdMatrix {
        private final float[] value = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

        public void getValue(float[] out) { System.arraycopy(value, 0, out, 0, 16); }
    }
}
