// Stand-in for Forge's IModInfo: a mod's id, name and version.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();
    String getDisplayName();
    ArtifactVersion getVersion();
}
