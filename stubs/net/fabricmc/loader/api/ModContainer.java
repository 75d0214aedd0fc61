// Stand-in for Fabric Loader's ModContainer, with its metadata's id and version and its origin's paths.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

public record ModContainer(Metadata getMetadata, Origin getOrigin) {

    public record Metadata(String getId, Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }

    public record Origin(List<Path> getPaths) {
    }
}
