package dev.velsario.customstyle;

/** The lengths of the custom-style blade modules, each with its own module id. */
public enum CustomBladeLength {
    SHORT("slashblade/custom_short_blade"), STANDARD("slashblade/custom_blade"), LONG("slashblade/custom_long_blade");

    private final String module;

    CustomBladeLength(String module) {
        this.module = module;
    }

    /** Whether the blade slot's module is one of the custom-style blades. */
    public static boolean isCustomModule(String module) {
        for (CustomBladeLength length : values()) if (length.module.equals(module)) return true;
        return false;
    }
}
