/*
 * Maps elapsed time to a stance fraction: dispersing eases toward 0, condensing toward 1, each
 * starting from fromFraction via smoothstep.
 */
package dev.velsario.client.sakura;

/** Eased timing for dispersing into and condensing out of the shard stance. */
public record SakuraStanceTransition(
        boolean dispersing,
        double startedAt,
        float fromFraction,
        boolean striking,
        double returnAt,
        int totalTicks) {
    public static final int DISPERSE_TICKS=16;
    public static final int CONDENSE_TICKS=14;

    public SakuraStanceTransition(boolean dispersing,double startedAt,float fromFraction){
        this(dispersing,startedAt,fromFraction,false,2.0,dispersing?DISPERSE_TICKS:CONDENSE_TICKS);
    }

    public int duration(){return totalTicks;}
    /**
     * With the short constructor this stays true for 16 ticks when dispersing or 14 when
     * condensing.
     */
    public boolean active(double now){return now-startedAt<duration();}

    public float fraction(double now){
        double age=now-startedAt;
        // Dispersal runs over ages 2 to 10; condensing, not striking, with returnAt 2 at age 7
        // gives t=0.5.
        double t=dispersing?(age-2.0)/8.0:(age-returnAt)/(striking?12.0:10.0);
        return(float)(fromFraction+(((dispersing?0:1)-fromFraction)*smooth(t)));
    }

    public static double smooth(double t){
        t=Math.max(0,Math.min(1,t));
        return t*t*(3-2*t);
    }
}
