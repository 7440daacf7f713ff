/*
 * Animates a pool of sword shards between a home formation, launched attack groups, single-shard
 * concerto strikes, stance transitions and a charged recall strike. Callers queue work between
 * ticks through launch, concerto, recall, confirm, beginStance, partial and the recall methods.
 * tick then moves every group center toward its goal and advances each shard by state. TRANSITION
 * shards go to tickPartial or tickStance, flying shards follow their group's choreography or
 * tickConcerto, and idle shards sit at home. Groups whose member count reaches zero are freed.
 * strikeRecall and abortRecall read the existing stance, so a stance must be begun first.
 */
package dev.velsario.client.sakura;

import dev.velsario.easteregg.SakuraRecallSequence;
import dev.velsario.easteregg.SakuraShardAttackRules;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

public final class SakuraShardPool {
    /**
     * MAX_GROUPS bounds concurrent groups, because launch and concerto fail when no null slot is
     * left; HISTORY is the length of each shard's trail.
     */
    public static final int MAX_GROUPS = 6, HISTORY = 6;
    /**
     * flying() is true for every state except IDLE, so a shard in TRANSITION is skipped by launch
     * unless it qualifies as forming.
     */
    public enum State { IDLE, LAUNCH, SLASH, RETURN, TRANSITION }
    public static final class Shard {
        public final int index; public State state = State.IDLE;
        public Vec3 position = Vec3.f_82478_, previous = Vec3.f_82478_;
        public Vec3 direction = new Vec3(0,1,0);
        /**
         * recordMotion shifts entries toward the end and stores the newest previous position at
         * index 0; history counts the valid entries up to HISTORY and is reset to 0 whenever a
         * path restarts.
         */
        public final Vec3[] trail = new Vec3[HISTORY];
        public int history;
        /**
         * initialVisibility snapshots visibility when a transition starts and is the base that
         * fades in or out from there.
         */
        public float visibility = 1, previousVisibility = 1; float initialVisibility;
        /**
         * Set when a shard left from idle rather than mid-transition; while its launch delay runs,
         * its start keeps following the moving home.
         */
        boolean departureFromHome;
        /**
         * delay is the number of ticks after the group starts before this shard moves; returnStart
         * and returnVelocity seed the return curve, returningAt times it, and member is the
         * shard's index within its group.
         */
        Group group; double delay; Vec3 start, returnStart, returnVelocity;
        double returningAt; int member;
        Shard(int index){this.index=index;}
        public boolean flying(){return state != State.IDLE;}
    }
    /**
     * One attack. members counts the shards still bound to it; each return that completes
     * decrements it, and tick clears the slot at zero.
     */
    public static final class Group {
        public final int stage; public long sequence; public final long actionAt; public final double startedAt;
        public Vec3 center, goal, hitPosition; public Vec3 targetOffset = Vec3.f_82478_; public final Vec3 forward; public int targetId;
        /**
         * canceled makes bound shards start returning on the next tick; confirmedAt stays at -100
         * until confirm sets it.
         */
        public boolean predicted, canceled, confirmed, concerto, right; int fireTick; public double confirmedAt = -100;
        int members;
        Group(int stage,long sequence,long actionAt,double time,Vec3 goal,Vec3 forward,int targetId,boolean predicted){
            this.stage=stage;this.sequence=sequence;this.actionAt=actionAt;this.startedAt=time;this.center=goal;
            this.goal=goal;this.forward=forward;this.targetId=targetId;this.predicted=predicted;
        }
    }
    /**
     * A null entry marks a free group slot.
     */
    public final Shard[] shards; public final Group[] groups = new Group[MAX_GROUPS];
    /**
     * lastSequence holds the highest accepted server sequence; later non-predicted launches,
     * concertos and recall(long) must exceed it. deployment moves by 0.12 per tick within [0,1],
     * so rising from 0 clamps to 1 after 9 ticks.
     */
    private long lastSequence; private double danceUntil, deployment; private SakuraStanceTransition stance;
    /**
     * recallRelease is the stance age at which the rush starts, and recallReturnAge is that plus
     * 5. The -100 defaults keep hit and bloom ages large until a confirmation arrives.
     */
    private Vec3 recallTarget, recallOrigin, recallGoal; private boolean recallCanceled; private double recallReturnAge, recallRelease, recallHitAt = -100, recallBloomAt = -100; private int recallTier; private float recallHeight = 3;
    /**
     * The target is only reported while a striking stance is active at the time of the last tick.
     */
    public Vec3 recallTarget(){return stance!=null&&stance.striking()&&stance.active(now)?recallTarget:null;}
    public Vec3 recallCrown(){return recallTarget==null?null:recallTarget.m_82520_(0,recallHeight,0);}
    /**
     * releaseAge returns -100 when there is no stance; otherwise it is the time elapsed since the
     * release.
     */
    public boolean recallCanceled(){return recallCanceled;}public double releaseAge(double time){return stance==null?-100:time-stance.startedAt()-recallRelease;}public int recallTier(){return recallTier;}public double recallBloomAge(double time){return time-recallBloomAt;}public double recallHitAge(double time){return time-recallHitAt;}
    /**
     * Charging begins 8 ticks into the stance, after tickStance's gather flight, and ends at the
     * release.
     */
    public boolean charging(double time){return stance!=null&&stance.striking()&&!recallCanceled&&time-stance.startedAt()>=8&&time-stance.startedAt()<recallRelease;}
    // the return starts after the release plus two ticks of rush and three ticks of bloom
    public void strikeRecall(Vec3 target,int maxTier,float height){strikeRecall(target,maxTier,height,SakuraRecallSequence.release(maxTier));}public void strikeRecall(Vec3 target,int maxTier,float height,int releaseTicks){recallGoal=target;recallOrigin=target;recallTarget=target;recallHeight=height;recallTier=0;recallBloomAt=-100;recallHitAt=-100;recallCanceled=false;recallRelease=releaseTicks;recallReturnAge=recallRelease+2+3;stance=new SakuraStanceTransition(false,stance.startedAt(),stance.fromFraction(),true,recallReturnAge,(int)recallReturnAge+12);}
    /**
     * recallStage only raises the tier and caps it at 3. releaseRecall moves the release to the
     * current stance age and pins the anchor. For a release 14.5 ticks in, the return age becomes
     * 19.5 and the last stance argument becomes ceil(19.5)+12 = 32.
     */
    public void recallStage(int tier){recallTier=Math.max(recallTier,Math.min(3,tier));}public void releaseRecall(Vec3 anchor,double time,int tier){if(stance==null||!stance.striking()||recallCanceled)return;recallGoal=anchor;recallTarget=anchor;recallTier=tier;recallRelease=time-stance.startedAt();recallReturnAge=recallRelease+2+3;stance=new SakuraStanceTransition(false,stance.startedAt(),stance.fromFraction(),true,recallReturnAge,(int)Math.ceil(recallReturnAge)+12);}
    /**
     * Confirmations after a cancel are ignored, so the ages stay anchored at -100.
     */
    public void confirmBloom(double time){if(!recallCanceled)recallBloomAt=time;}public void confirmRecall(double time){if(!recallCanceled)recallHitAt=time;}
    /**
     * The recall aborts when m_82557_ of the target against recallOrigin exceeds 36. Otherwise the
     * goal follows the target only until 6 ticks before the release, which fixes the aim for the
     * final approach.
     */
    public void trackRecall(Vec3 target,double time){if(stance==null||!stance.striking()||recallCanceled)return;if(target.m_82557_(recallOrigin)>36){abortRecall(time);return;}if(time-stance.startedAt()<recallRelease-6)recallGoal=target;}
    /**
     * The return age becomes the current stance age. Every shard returns from where it is with
     * zero velocity, and recallCanceled stops tickStance from using the orbit branch.
     */
    public void abortRecall(double time){if(stance==null||!stance.striking()||recallCanceled)return;recallCanceled=true;recallReturnAge=Math.max(0,time-stance.startedAt());stance=new SakuraStanceTransition(false,stance.startedAt(),stance.fromFraction(),true,recallReturnAge,(int)Math.ceil(recallReturnAge)+12);for(Shard s:shards){s.returnStart=s.position;s.returnVelocity=Vec3.f_82478_;}}
    /**
     * p is progress through the charge window. With a release of 20 and an age of 14, p = 6/12 =
     * 0.5, which gives 0.425 plus 0.1 per tier and a ±0.07 wobble keyed to the index, capped at 1.
     * Math.max(1, ...) keeps the divisor positive for early releases.
     */
    public float chargeGlow(int index,double time){if(!charging(time))return 0;double p=(time-stance.startedAt()-8)/Math.max(1,recallRelease-8);return(float)Math.min(1,.15+p*.55+recallTier*.1+Math.sin(time*.9+index)*.07);}
    /**
     * hide zeroes both visibility fields, so interpolation between ticks shows nothing either.
     */
    public SakuraStanceTransition stance(){return stance;} public void hide(){for(Shard s:shards)s.previousVisibility=s.visibility=0;}
    /**
     * Clears groups and partial mode, then puts every shard in TRANSITION from its current
     * position. When dispersing, hidden shards instead start at a point computed from tip and grip
     * with fraction (index+.5)/count. returnVelocity is derived from position and previous and
     * becomes the first curve tangent in tickStance.
     */
    public void beginStance(boolean dispersing,double time,Vec3 grip,Vec3 tip,float fromFraction){partialTransition=false;recallTarget=null;stance=new SakuraStanceTransition(dispersing,time,fromFraction);danceUntil=0;deployment=0;Arrays.fill(groups,null);
        for(Shard s:shards){s.group=null; s.start=s.visibility<.001f&&dispersing?tip.m_165921_(grip,(s.index+.5)/shards.length):s.position; s.returnVelocity=s.position.m_82546_(s.previous); s.position=s.previous=s.start; s.initialVisibility=s.visibility; if(s.initialVisibility<=.001f) s.history=0; s.state=State.TRANSITION;}}
    /**
     * partialFraction eases from partialFrom to partialTo over 6 ticks. initialFraction shows the
     * shards whose index is below round((1-fraction)*count); with 24 shards and a fraction of
     * 0.25, that is 18 shards.
     */
    private boolean partialTransition; private float partialFrom=1,partialTo=1; private double partialAt;public float partialFraction(double time){return(float)(partialFrom+(partialTo-partialFrom)*SakuraStanceTransition.smooth((time-partialAt)/6));}public void initialFraction(float fraction){partialTo=partialFrom=fraction;for(Shard s:shards)s.previousVisibility=s.visibility=s.index<Math.round((1-fraction)*shards.length)?1:0;}
    /**
     * Nulling the stance routes TRANSITION shards in tick to tickPartial instead of tickStance.
     * Hidden shards start from a point between grip and tip keyed by index.
     */
    public void partial(float from,float to,double time,Vec3 grip,Vec3 tip){stance=null;partialTransition=true;partialFrom=from;partialTo=to;partialAt=time;Arrays.fill(groups,null);
        for(Shard s:shards){s.group=null;s.history=0;s.initialVisibility=s.visibility;double index=(s.index+.5)/shards.length;s.start=s.visibility>.001?s.position:grip.m_165921_(tip,1-index);s.position=s.previous=s.start;s.state=State.TRANSITION;}}
    /**
     * t runs from 0 to 1 over 6 ticks. Shown shards curve from start to home with a side bend and
     * fade in, while hidden ones snap home invisible. Once t reaches 1, every shard becomes IDLE.
     */
    private void tickPartial(Shard s,double time,Vec3 home){double t=Math.max(0,Math.min(1,(time-partialAt)/6));boolean shown=s.index<Math.round((1-partialTo)*shards.length);if(shown){var f=SakuraShardFormation.forward(frame);Vec3 side=new Vec3(f.f_82481_,0,-f.f_82479_).m_82490_(1.1);s.position=SakuraShardTrajectory.cubic(s.start,s.start.m_82549_(side),home.m_82549_(side.m_82490_(.2)),home,t);s.visibility=(float)(s.initialVisibility+(1-s.initialVisibility)*SakuraStanceTransition.smooth(t));}else{s.position=home;s.visibility=0;}if(t>=1){s.position=home;s.state=State.IDLE;s.history=0;}}
    /**
     * Rotates candidate selection so that successive launches draw on different shards; it
     * advances by the wanted count modulo the pool size.
     */
    private int cursor;
    /**
     * frame and now hold the last frame and time given to tick or the constructor; home,
     * recallTarget and time() read them.
     */
    private SakuraShardFormation.Frame frame; private double now;
    /**
     * count is clamped to the range 12 to 72, so 100 becomes 72 and 5 becomes 12.
     */
    public SakuraShardPool(int count, SakuraShardFormation.Frame frame, double now){count=Math.max(12,Math.min(72,count));this.frame=frame;this.now=now;shards=new Shard[count];for(int i=0;i<count;i++){shards[i]=new Shard(i);shards[i].position=shards[i].previous=SakuraShardFormation.home(frame,i,count,now);}}
    /**
     * Rejects stages outside 1 to 6, stale server sequences, and any launch while a non-dispersing
     * stance is still active.
     */
    public boolean launch(int stage,long sequence,long actionAt,double time,Vec3 goal,int targetId,boolean predicted){if(stage<1||stage>6||(!predicted&&sequence<=lastSequence)||(stance!=null&&!stance.dispersing()&&stance.active(time)))return false;
        // A repeated prediction of the same stage within 5 of the same actionAt reports success
        // without creating another group.
        if(predicted)for(Group g:groups)if(g!=null&&g.stage==stage&&Math.abs(g.actionAt-actionAt)<=5)return true;
        // A server launch that matches a predicted group adopts it, taking the real sequence and
        // goal. lastSequence advances even when nothing matches.
        if(!predicted){lastSequence=sequence;for(Group g:groups)if(g!=null&&g.predicted&&g.stage==stage&&Math.abs(g.actionAt-actionAt)<=5){g.sequence=sequence;g.predicted=false;g.goal=goal;g.targetId=targetId;return true;}}
        // With no free slot the launch fails, though lastSequence has already advanced.
        int slot=-1; for(int i=0;i<MAX_GROUPS;i++)if(groups[i]==null){slot=i;break;} if(slot<0)return false;
        // When m_82556_ of the goal relative to the frame root exceeds 144, the goal is replaced
        // by a fallback point built from the root, 0.8 of the frame height and forward with the
        // factor 3.5.
        var forward=SakuraShardFormation.forward(frame); Vec3 delta=goal.m_82546_(frame.root()); if(delta.m_82556_()>144) goal=frame.root().m_82520_(0,frame.height()*.8,0).m_82549_(forward.m_82490_(3.5));
        // Each launch keeps deployment rising for the next 24 ticks.
        danceUntil=time+24;
        // A normal launch cancels every concerto group that is in flight.
        for(Group g:groups)if(g!=null&&g.concerto)g.canceled=true;
        Group group=new Group(stage,sequence,actionAt,time,goal,forward,targetId,predicted); int wanted=SakuraShardChoreography.wanted(stage,shards.length);
        // Takes shards in candidate order until wanted are bound. Busy shards are skipped unless
        // they are still forming in a dispersing transition with visibility above 0.6; such shards
        // are taken over mid-flight from their current position.
        for(int i=0;i<shards.length&&group.members<wanted;i++){Shard shard=shards[SakuraShardChoreography.candidate(stage,i,shards.length,cursor)];boolean forming=stance!=null&&stance.dispersing()&&shard.state==State.TRANSITION&&shard.visibility>.6f;if(shard.flying()&&!forming)continue;shard.group=group;shard.state=State.LAUNCH;shard.departureFromHome=!forming;shard.start=shard.position;shard.member=group.members;shard.delay=SakuraShardChoreography.delay(stage,group.members,wanted);shard.returnStart=null;shard.history=0;group.members++;}
        // cursor advances even when the group ends up empty, and an empty group is dropped with
        // false.
        cursor=(cursor+wanted)%shards.length; if(group.members==0)return false; groups[slot]=group; return true;}
    /**
     * A concerto binds exactly one fixed shard in a stage 1 group. lastSequence advances before
     * the slot and availability checks, so a rejected concerto still uses up its sequence.
     */
    public boolean concerto(int logical,boolean right,long sequence,long actionAt,double time,Vec3 goal,int targetId,int fireTick){if(logical<0||logical>=SakuraShardAttackRules.LOGICAL_SHARDS||sequence<=lastSequence)return false;lastSequence=sequence;int slot=-1;for(int i=0;i<MAX_GROUPS;i++)if(groups[i]==null){slot=i;break;}int i=SakuraShardAttackRules.index(logical,shards.length);Shard shard=shards[i];boolean forming=stance!=null&&stance.dispersing()&&shard.state==State.TRANSITION&&shard.visibility>.6f;if(slot<0||(shard.flying()&&!forming))return false;Group group=new Group(1,sequence,actionAt,time,goal,SakuraShardFormation.forward(frame),targetId,false);group.concerto=true;group.right=right;group.members=1;group.fireTick=fireTick;shard.group=group;shard.state=State.LAUNCH;shard.start=shard.position;shard.returnStart=null;shard.history=0;shard.departureFromHome=!forming;groups[slot]=group;return true;}
    /**
     * Both recall forms end the dance and cancel every group; the shards begin returning on the
     * next tick.
     */
    public void recall(long sequence){if(sequence<=lastSequence)return;lastSequence=sequence;recall();} public void recall(){danceUntil=0;for(Group g:groups)if(g!=null)g.canceled=true;}
    /**
     * Shards with i%3 == 0 stay on the formation home. At full deployment, i%3 == 2 gets the
     * factors -0.54 on forward and 0.64 on the second offset.
     */
    private Vec3 home(int i,double time){Vec3 base=SakuraShardFormation.home(frame,i,shards.length,time);return base.m_82549_(SakuraShardFormation.forward(frame).m_82490_(-deployment*(i%3)*.27)).m_82520_(0,deployment*(i%3)*.32,0);}
    /**
     * A concerto shard flies for fireTick-1 ticks, holds in SLASH at the center, and returns over
     * 6 ticks once fireTick+1 passes or the group is canceled.
     */
    private void tickConcerto(Shard s,Group g,Vec3 home,double time){double age=time-g.startedAt;var p=g.center;
        // The state guard makes beginReturn run only once per flight.
        if((g.canceled||age>=g.fireTick+1)&&s.state!=State.RETURN){beginReturn(s,time,s.position,s.position.m_82546_(s.previous));}
        // On arrival the shard goes IDLE and members drops, so tick frees the slot.
        if(s.state==State.RETURN){double u=(time-s.returningAt)/6;s.position=SakuraShardTrajectory.cubic(s.returnStart,s.returnStart.m_82549_(s.returnVelocity.m_82490_(2.0)),home,home,u);if(u>=1){s.position=home;s.state=State.IDLE;s.group=null;s.history=0;g.members--;}}
        else if(age<g.fireTick-1){s.position=SakuraShardTrajectory.cubic(s.start,s.start.m_82520_(0,.45,0),p.m_82520_(0,.15,0),p,age/(g.fireTick-1));}
        else{s.state=State.SLASH;s.position=p;}recordMotion(s);if(s.state==State.SLASH)s.direction=g.targetOffset.m_82556_()>.001?g.targetOffset.m_82490_(-1).m_82541_():new Vec3(0,-1,0);}
    /**
     * Confirms the first unconfirmed group with the given sequence. Setting goal to the hit steers
     * its center there over the following ticks.
     */
    public boolean confirm(long sequence,Vec3 hit,int targetId,double time){for(Group g:groups)if(g!=null&&g.sequence==sequence&&!g.confirmed){g.confirmed=true;g.goal=hit;g.hitPosition=hit;g.targetId=targetId;g.confirmedAt=time;return true;}return false;}
    /**
     * Derives a default grip from the frame root at 0.72 of its height plus forward with the
     * factor 0.4; the tip is grip offset by (0,.9,0).
     */
    public void tick(SakuraShardFormation.Frame next,double time){var grip=next.root().m_82520_(0,next.height()*.72,0).m_82549_(SakuraShardFormation.forward(next).m_82490_(.4));tick(next,time,grip,grip.m_82520_(0,.9,0));}
    /**
     * Frame and time are stored first so that home and recallCrown use the new values. The recall
     * target eases toward its goal with a factor of 0.25 until 6 ticks before the release.
     */
    public void tick(SakuraShardFormation.Frame next,double time,Vec3 grip,Vec3 tip){frame=next;now=time;if(stance!=null&&stance.striking()&&!recallCanceled&&time-stance.startedAt()<recallRelease-6)recallTarget=SakuraShardTrajectory.approach(recallTarget,recallGoal,.25);deployment=Math.max(0,Math.min(1,deployment+(time<danceUntil?.12:-.12)));
        // Group centers chase their goals with a factor of 0.55 per tick, so a confirmed hit
        // position pulls the attack toward it smoothly.
        for(Group g:groups)if(g!=null)g.center=SakuraShardTrajectory.approach(g.center,g.goal,.55);
        // Snapshotting previous first lets recordMotion and render interpolation compare against
        // the last tick.
        for(Shard s:shards){s.previous=s.position;s.previousVisibility=s.visibility;Vec3 base=home(s.index,time);
            // During the recall charge the direction is forced after recordMotion, which would
            // otherwise replace it with the orbit velocity.
            if(s.state==State.TRANSITION){if(partialTransition)tickPartial(s,time,base);else tickStance(s,time,base,grip,tip);recordMotion(s);if(stance!=null&&stance.striking()&&!recallCanceled&&time-stance.startedAt()<recallRelease-6)s.direction=new Vec3(0,-1,0);continue;}
            // A dispersing stance fades visible non-transition shards in by 0.2 per tick, reaching
            // full after 5 ticks.
            if(stance!=null&&stance.dispersing())s.visibility=Math.min(1,s.visibility+.2f);if(!s.flying()){s.position=base;continue;}
            // While delayed, shards launched from home keep their start on the moving home point.
            var g=s.group;if(g.concerto){tickConcerto(s,g,base,time);continue;} double age=time-g.startedAt-s.delay;if(age<0){if(s.departureFromHome)s.start=base;s.position=s.start;continue;}
            double launch=SakuraShardChoreography.launchTicks(g.stage),cut=SakuraShardChoreography.cutTicks(g.stage);
            // A canceled shard returns from where it is, with velocity taken against the newest
            // trail point. An expired one returns from the cut's end point at progress 1.
            if((g.canceled||age>=launch+cut)&&s.state!=State.RETURN){Vec3 p=g.canceled?s.position:SakuraShardChoreography.cut(g.center,g.forward,s.member,g.stage,1),v=g.canceled?p.m_82546_(s.history>0?s.trail[0]:s.previous):p.m_82546_(s.previous);beginReturn(s,time,p,v);}
            // The return lasts the stage's returnTicks, and the tangent is scaled by a third of
            // that duration.
            if(s.state==State.RETURN){double duration=SakuraShardChoreography.returnTicks(g.stage);double u=(time-s.returningAt)/duration;s.position=SakuraShardTrajectory.cubic(s.returnStart,s.returnStart.m_82549_(s.returnVelocity.m_82490_(duration/3.0)),base,base,u);if(u>=1){s.position=base;s.state=State.IDLE;s.group=null;s.history=0;g.members--;}}
            else if(age<launch){s.position=SakuraShardChoreography.launch(s.start,g.center,g.forward,s.member,g.stage,age/launch);}
            else{s.state=State.SLASH;s.position=SakuraShardChoreography.cut(g.center,g.forward,s.member,g.stage,(age-launch)/cut);}recordMotion(s);}
        // Slots of groups whose shards have all come home are released here.
        for(int i=0;i<MAX_GROUPS;i++)if(groups[i]!=null&&groups[i].members==0)groups[i]=null;}
    /**
     * Handles three paths: the dispersing fly-out, the striking recall orbit, and the gather back
     * onto the grip-to-tip axis.
     */
    private void tickStance(Shard s,double time,Vec3 home,Vec3 grip,Vec3 tip){
        // delay lies strictly between 0 and 1 and staggers the shards; with 24 shards, index 0
        // gets about 0.021.
        double age=time-stance.startedAt(),delay=(s.index+.5)/shards.length;
        // Movement starts 2 + delay*6 ticks into the stance and takes 8 ticks, so the last shard
        // lands about 16 ticks in. Until then, hidden shards wait at the tip-grip point.
        if(stance.dispersing()){double u=(age-2-delay*6)/8;if(u<0){if(s.initialVisibility<.001f)s.position=tip.m_165921_(grip,delay);s.start=s.position;s.visibility=s.initialVisibility;return;}var forward=SakuraShardFormation.forward(frame);Vec3 launch=forward.m_82490_(.65).m_82520_(0,-.65,0);s.position=SakuraShardTrajectory.cubic(s.start,s.start.m_82549_(launch),home.m_82520_(0,-.18,0),home,u);s.visibility=(float)(s.initialVisibility+(1-s.initialVisibility)*SakuraStanceTransition.smooth(u*3));if(u>=1){s.state=State.IDLE;s.position=home;s.visibility=1;s.history=0;}return;}
        // raw is overall gather progress across the stance duration, clamped to [0,1].
        double raw=Math.max(0,Math.min(1,age/stance.duration()));
        // Until the return age, shards fly 8 ticks to a ring around the crown, orbit it until the
        // release, rush toward the target for 2 ticks, then spread for 3. Capture shrinks the
        // radius from 0.75 to 0.33 plus (index%3)*0.065. Each pose is stored as returnStart, and
        // velocities with m_82556_ above 0.04 pass through m_82541_ and the factor 0.2 before
        // becoming returnVelocity.
        if(stance.striking()&&!recallCanceled&&age<=recallReturnAge){double capture=Math.max(0,Math.min(1,(age-8)/Math.max(1,recallRelease-8)));var crown=recallCrown();double orbit=delay*Math.PI*6+age*(.055+capture*.13)+recallTier*.12,radius=.75-capture*.42+(s.index%3)*.065,wobble=(.018+recallTier*.015)*Math.sin(age*1.7+s.index*2.3);Vec3 ring=crown.m_82520_(Math.cos(orbit)*(radius+wobble),(delay-.5)*.65,Math.sin(orbit)*(radius+wobble));double soul=Math.max(0,Math.sin(age*.65+s.index/6*2.17));if(recallTier>0&&s.index%6==0&&age<recallRelease)ring=ring.m_82520_(Math.cos(orbit)*soul*soul*.22*recallTier,soul*.08,Math.sin(orbit)*soul*soul*.22*recallTier);if(age<8)s.position=SakuraShardTrajectory.cubic(s.start,s.start.m_82520_(0,1,0),ring.m_82520_(0,.4,0),ring,age/8);else if(age<recallRelease)s.position=ring;else{double rush=Math.min(1,(age-recallRelease)/2);Vec3 through=recallTarget.m_82520_(Math.cos(orbit)*.12,-.15,Math.sin(orbit)*.12);s.position=ring.m_165921_(through,rush*rush);if(age>recallRelease+2){double escape=(age-recallRelease-2)/3;s.position=s.position.m_82520_(Math.cos(orbit)*escape*.48,escape*.16,Math.sin(orbit)*escape*.48);}}s.returnStart=s.position;var velocity=s.position.m_82546_(s.previous);s.returnVelocity=velocity.m_82556_()>.04?velocity.m_82541_().m_82490_(.2):velocity;s.visibility=s.initialVisibility;return;}
        // A striking gather only starts at the return age, so raw is re-measured over the
        // remaining duration.
        if(stance.striking())raw=Math.max(0,Math.min(1,(age-recallReturnAge)/(stance.duration()-recallReturnAge)));
        // origin sits along the axis at delay times the stance fraction. The side vector falls
        // back to (1,0,0) when the axis gives a near-zero one.
        var axis=tip.m_82546_(grip);Vec3 origin=grip.m_82549_(axis.m_82490_(delay*stance.fraction(time)));Vec3 side=new Vec3(-axis.f_82481_,0,axis.f_82479_).m_82541_();if(side.m_82556_()<.001)side=new Vec3(1,0,0);
        // The spiral widening peaks at raw 0.5 and vanishes at both ends, and fading runs from raw
        // 0.65 to 1. A striking gather starts from the last recall pose.
        double spiral=Math.sin(raw*Math.PI)*(.12+(s.index%4)*.04);Vec3 widen=side.m_82490_(Math.cos(raw*Math.PI*2+delay*6.28)*spiral).m_82520_(0,Math.sin(raw*Math.PI*2+delay*6.28)*spiral,0);Vec3 transitionStart=stance.striking()&&s.returnStart!=null?s.returnStart:s.start;s.position=SakuraShardTrajectory.cubic(transitionStart,transitionStart.m_82549_(s.returnVelocity.m_82490_(2.0)),origin.m_82520_(0,-.25,0),origin,raw).m_82549_(widen);s.visibility=(float)(s.initialVisibility*(1-SakuraStanceTransition.smooth((raw-.65)/.35)));
        // At the end the shard is parked invisible at its origin and made IDLE.
        if(raw>=1){s.position=origin;s.visibility=0;s.state=State.IDLE;s.history=0;}}
    /**
     * direction only changes when there is movement above 0.00001, so a stationary shard keeps its
     * last heading. The trail grows only while the shard is flying.
     */
    private static void recordMotion(Shard s){Vec3 velocity=s.position.m_82546_(s.previous);if(velocity.m_82556_()>.00001)s.direction=velocity.m_82541_();if(s.flying()){for(int i=HISTORY-1;i>0;i--)s.trail[i]=s.trail[i-1];s.trail[0]=s.previous;s.history=Math.min(HISTORY,s.history+1);}}
    /**
     * Callers pass position and velocity explicitly, because a canceled shard returns from
     * mid-flight while an expired one returns from the cut end.
     */
    private static void beginReturn(Shard shard,double time,Vec3 position,Vec3 velocity){shard.returnStart=position;shard.returnVelocity=velocity;shard.returningAt=time;shard.state=State.RETURN;}
    /**
     * Counts shards in IDLE; shards in TRANSITION are not counted.
     */
    public int idleCount(){int result=0;for(Shard shard:shards)if(!shard.flying())result++;return result;}
    /**
     * Returns the time of the last tick, or the constructor's time before any tick.
     */
    public double time(){return now;}
}
