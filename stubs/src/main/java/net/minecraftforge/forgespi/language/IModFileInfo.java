// Stand-in for Forge's IModFileInfo: a mod file's description and the file itself.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
