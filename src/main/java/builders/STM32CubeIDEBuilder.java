package builders;

/**
 * The builder of STM32CubeIDE projects. Besides the build settings of its base it holds the folder
 * of the running jar, where the IDE's services plug-in is found; the build actions are not written
 * yet.
 */
public class STM32CubeIDEBuilder extends Builder {

    protected String jarFolder;

    public void setJarFolder(String jarFolder) {
        this.jarFolder = jarFolder;
    }
}
