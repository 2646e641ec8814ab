package dalnovel;

/**
 * Interim stand-in, not the project's linker writer: src/main/java/dalnovel/Linker.java cannot
 * compile before the generators and linkers issues bring in generators.Generator, IARGenerator and
 * dalnovel.LinkerData, yet parsers.FromScratchParser sets its static flag. This holds that flag
 * alone. The linkers issue deletes this folder (src/interim) and its pom entry when it brings the
 * real Linker into the build.
 */
public abstract class Linker {

    /**
     * When set, region sizes are taken as bytes; otherwise they are multiplied by 1024.
     */
    public static boolean mmtActivated = false;
}
