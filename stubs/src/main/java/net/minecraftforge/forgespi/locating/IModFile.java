// Stand-in for Forge's IModFile: a mod's jar or folder, where its resources are found.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of the resource under the file's root, joined from the parts; it may not exist. */
    Path findResource(String... path);
}
