package parsers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

import Util.Functions;
import Util.LibraryLoader;
import Util.Setting;
import result.Result;

/**
 * Reads an STM32CubeIDE project (its project folder, or the .cproject or .project file in it)
 * through the IDE's services plug-in, a jar that Util.LibraryLoader loads from the folder of the
 * running jar. setProjectSettings hands the plug-in the project's .cproject, then copies each value
 * the plug-in's getters give into the Setting setter of the same name and type.
 */
public class STM32CubeIDEParser extends Parser {

    private String jarFolder;
    /** The project's settings as the plug-in read them; empty until setProjectSettings. */
    private final Setting settings = new Setting();

    public STM32CubeIDEParser(String projectFile, Result res) throws IOException {
        super(cproject(projectFile), res);
    }

    private static String cproject(String projectFile) {
        File file = new File(projectFile).getAbsoluteFile();
        return Functions.getCprojectFile((file.isDirectory() ? file : file.getParentFile()).getPath());
    }

    /** The folder that holds the services plug-in jar. */
    public void setJarFolder(String jarFolder) {
        this.jarFolder = jarFolder;
    }

    /**
     * Loads the services plug-in and reads the project's settings through it. When no plug-in can
     * be loaded, the error is in the result and its status is "sError".
     */
    public void setProjectSettings() throws IOException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException, InstantiationException {
        LibraryLoader loader = new LibraryLoader(jarFolder, result);
        loader.loadJar();
        Object services = loader.getLibObject();
        if (services == null) {
            result.setStatus("sError");
            return;
        }
        services.getClass().getMethod("loadProject", String.class).invoke(services, inputFile);
        for (Method getter : services.getClass().getDeclaredMethods()) {
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0) {
                // Some setters are named otherwise than their getters (see Util.ISetting), so the
                // setter is looked up by the value's type as well as by its name, and a getter
                // without such a setter is skipped.
                try {
                    Setting.class.getMethod("set" + getter.getName().substring(3), getter.getReturnType())
                            .invoke(settings, getter.invoke(services));
                } catch (NoSuchMethodException e) {
                    // no setter of that name and type; this value is not copied
                }
            }
        }
    }

    /** Project name to its configuration names, as the plug-in read them; null before setProjectSettings. */
    @Override
    public Map<String, Vector<String>> getConfigs() {
        return settings.getConfigs();
    }
}
