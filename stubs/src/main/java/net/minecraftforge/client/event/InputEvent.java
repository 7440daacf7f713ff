// Stand-in for Forge's InputEvent with the key-mapping trigger.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() { return button == 0; }
        public InteractionHand getHand() { return hand; }
        public void setSwingHand(boolean value) { handSwing = value; }
        public boolean shouldSwingHand() { return handSwing; }
    }

    /** A key of the keyboard pressed (action 1), held (2) or released (0). */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        /**
         * The modifiers are kept, but this stub offers no getter for them, unlike Forge's Key,
         * which has getModifiers.
         */
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }
}
