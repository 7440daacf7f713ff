// Stand-in for Minecraft's Options: the key mappings.
package net.minecraft.client;

public class Options {
    /**
     * Attack and use get keyboard codes 0 and 1 here, while Minecraft binds them to mouse buttons.
     */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");
    /** keyUp, keyDown, keyShift */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    /** keyMappings: the game's, then those the mods registered */
    public KeyMapping[] f_92059_ = {f_92096_, f_92095_, f_92085_, f_92087_, f_92090_};
    /** hideGui */
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Double> motionScale = new OptionInstance<>(1.0);

    /** getCameraType, setCameraType */
    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
    /** The accessibility scale of screen motion (0 turns motion off). */
    public OptionInstance<Double> m_231924_() { return motionScale; }
}
