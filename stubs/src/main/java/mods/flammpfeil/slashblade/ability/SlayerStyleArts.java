// Stand-in for the blade mod's SlayerStyleArts: the dodge, back step, trick-up and teleport strike moves, as plain position changes,
// made by a blade holder's inputs as the server hears of them.
package mods.flammpfeil.slashblade.ability;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.event.InputCommandEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Every move sets the position outright. A dodge or back step shifts the player three blocks along
 * its flattened look. With a look of (0,0,1), FORWARD plus RIGHT gives a direction of
 * (-0.707,0,0.707), which moves the player about 2.12 blocks on each axis. The trick-up lifts it
 * three blocks, and the teleport strike puts it one block past the target, on the line from the
 * player.
 */
public class SlayerStyleArts {
    private static final double STEP = 3.0D;

    /**
     * A press of sprint: aloft while the blade has a target, the teleport strike onto it; with back and
     * sneak held, the back step; else the dodge toward the held direction. A press of jump with sneak
     * held: the trick-up.
     */
    public void onInputChange(InputCommandEvent event) {
        ServerPlayer p = event.getEntity();
        EnumSet<InputCommand> now = event.getCurrent();
        var state = p.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
        if (state == null) return;
        if (now.contains(InputCommand.SPRINT) && !event.getOld().contains(InputCommand.SPRINT)) {
            if (now.contains(InputCommand.ON_AIR) && state.getTargetEntity(p.m_9236_()) instanceof LivingEntity target)
                executeTeleport(p, target);
            else if (now.contains(InputCommand.BACK) && now.contains(InputCommand.SNEAK)) handleBackSprintSneak(p);
            else handleSprintMove(p, now);
        }
        if (now.contains(InputCommand.JUMP) && !event.getOld().contains(InputCommand.JUMP) && now.contains(InputCommand.SNEAK))
            executeTrickUp(p);
    }

    /** A sprinting dodge toward the held movement keys; false when no direction is held. */
    public boolean handleSprintMove(ServerPlayer p, EnumSet<InputCommand> commands) {
        if (!commands.contains(InputCommand.SPRINT)) return false;
        Vec3 look = horizontal(p.m_20154_());
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        double forward = (commands.contains(InputCommand.FORWARD) ? 1 : 0) - (commands.contains(InputCommand.BACK) ? 1 : 0);
        double right = (commands.contains(InputCommand.RIGHT) ? 1 : 0) - (commands.contains(InputCommand.LEFT) ? 1 : 0);
        if (forward == 0 && right == 0) return false;
        Vec3 move = horizontal(new Vec3(look.f_82479_ * forward + side.f_82479_ * right, 0,
                look.f_82481_ * forward + side.f_82481_ * right));
        p.m_6034_(p.m_20185_() + move.f_82479_ * STEP, p.m_20186_(), p.m_20189_() + move.f_82481_ * STEP);
        return true;
    }

    /** A step back, away from where the player looks. */
    public boolean handleBackSprintSneak(ServerPlayer p) {
        Vec3 look = horizontal(p.m_20154_());
        p.m_6034_(p.m_20185_() - look.f_82479_ * STEP, p.m_20186_(), p.m_20189_() - look.f_82481_ * STEP);
        return true;
    }

    /** A jump straight up. */
    public boolean executeTrickUp(ServerPlayer p) {
        p.m_6034_(p.m_20185_(), p.m_20186_() + STEP, p.m_20189_());
        return true;
    }

    /** Moves the entity to just behind the target, as seen from the entity. */
    public static void executeTeleport(Entity entity, LivingEntity target) {
        Vec3 away = horizontal(new Vec3(target.m_20185_() - entity.m_20185_(), 0, target.m_20189_() - entity.m_20189_()));
        entity.m_6034_(target.m_20185_() + away.f_82479_, target.m_20186_(), target.m_20189_() + away.f_82481_);
    }

    private static Vec3 horizontal(Vec3 direction) {
        double length = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        return length < 1.0E-7D ? new Vec3(0, 0, 1) : new Vec3(direction.f_82479_ / length, 0, direction.f_82481_ / length);
    }
}
