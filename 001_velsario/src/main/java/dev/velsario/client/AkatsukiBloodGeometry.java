/*
 * Fits a blade frame to a model's mesh and places points on a diamond cross-section extended past
 * the point. calibrate assumes the blade runs along x with the point at minimum x: it slices the
 * mesh near the point and at the grip, fits an axis through two slices and extrapolates it to the
 * model's end. point then maps a progress along that axis and a corner index onto the frame.
 */
package dev.velsario.client;

import java.util.List;
import java.util.Optional;

import org.joml.Vector3f;

final class AkatsukiBloodGeometry {
    record Frame(Vector3f tip, Vector3f grip, Vector3f direction, Vector3f widthAxis, Vector3f normal,
                 float width, float thickness, float overlap) {
        Vector3f point(float length,float progress,float widthScale,int side){
            // Negative progress is scaled so -0.14 lands exactly overlap units behind the tip;
            // non-negative progress runs along the given length.
            float along=progress<0?progress/.14f*overlap:progress*length;
            Vector3f center=new Vector3f(direction).mul(along).add(tip);float vertical=thickness*widthScale;
            // Sides 0 and 2 are the width corners, 1 and 3 the thickness corners.
            return switch(side&3){case 0->center.fma(width*widthScale,widthAxis);case 1->center.fma(vertical,normal);
                case 2->center.fma(-width*widthScale,widthAxis);default->center.fma(-vertical,normal);};
        }
    }

    private record Section(Vector3f center,float width,float thickness){}

    static Optional<Frame> calibrate(List<Vector3f[]> faces){
        float min=Float.POSITIVE_INFINITY,max=Float.NEGATIVE_INFINITY;
        for(Vector3f[] face:faces)for(Vector3f v:face){
            if(!v.isFinite())return Optional.empty();min=Math.min(min,v.x);max=Math.max(max,v.x);
        }
        float length=max-min;
        if(!Float.isFinite(length)||length<.001f)return Optional.empty();
        // Slices at 12% and 28% from the point define the axis; the grip slice is taken 2% from
        // the far end.
        Section neck=section(faces,min+length*.12f),shoulder=section(faces,min+length*.28f),grip=section(faces,max-length*.02f);
        if(neck==null||shoulder==null||grip==null||neck.width<1.0e-4f)return Optional.empty();
        Vector3f direction=new Vector3f(neck.center).sub(shoulder.center).normalize();
        // The axis must point mostly toward minimum x, which also keeps the division below away
        // from zero.
        if(!direction.isFinite()||direction.x>-.5f)return Optional.empty();
        // Extends the line through the neck center until x equals min.
        Vector3f tip=new Vector3f(direction).mul((min-neck.center.x)/direction.x).add(neck.center);
        // World up made perpendicular to the axis.
        Vector3f width=new Vector3f(0,1,0).fma(-direction.y,direction).normalize();
        Vector3f normal=new Vector3f(direction).cross(width).normalize();
        // Thickness is at least 8% of width; overlap is the distance along the axis from tip to
        // neck. Example: length 10 and direction.x -0.8 give overlap 1.5.
        return Optional.of(new Frame(tip,grip.center,direction,width,normal,
                neck.width,Math.max(neck.thickness,neck.width*.08f),length*.12f/-direction.x));
    }

    // cross-section of the faces' edges at the given x: center plus half extents in y and z
    private static Section section(List<Vector3f[]> faces,float x){
        float loY=Float.POSITIVE_INFINITY,hiY=Float.NEGATIVE_INFINITY,loZ=loY,hiZ=hiY;
        for(Vector3f[] face:faces)for(int i=0;i<face.length;i++){
            Vector3f a=face[i],b=face[(i+1)%face.length];
            // Edges nearly parallel to the slicing plane are skipped to avoid dividing by a tiny x
            // difference.
            if(x<Math.min(a.x,b.x)||x>Math.max(a.x,b.x)||Math.abs(b.x-a.x)<1.0e-5f)continue;
            float t=(x-a.x)/(b.x-a.x),y=a.y+(b.y-a.y)*t,z=a.z+(b.z-a.z)*t;
            loY=Math.min(loY,y);hiY=Math.max(hiY,y);loZ=Math.min(loZ,z);hiZ=Math.max(hiZ,z);
        }
        // No edge crossed the plane.
        if(!Float.isFinite(loY))return null;
        return new Section(new Vector3f(x,(loY+hiY)/2,(loZ+hiZ)/2),(hiY-loY)/2,(hiZ-loZ)/2);
    }

    private AkatsukiBloodGeometry(){}
}
