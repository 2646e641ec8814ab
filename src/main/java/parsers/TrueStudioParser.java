package parsers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import Util.Functions;
import result.Result;

/**
 * Reads a TrueSTUDIO project: the .cproject of its project folder (the folder given, or the one
 * holding the .cproject or .project file given). As for SW4STM32, the project is known by its
 * folder's name, which is also its configuration in the converter's model; tool.Tool takes the
 * configurations of a TrueSTUDIO workspace from its project folders instead.
 */
public class TrueStudioParser extends Parser {

    private final String name;

    public TrueStudioParser(String projectFile, Result res) throws IOException {
        super(Functions.getCprojectFile(projectFolder(projectFile).getPath()), res);
        name = projectFolder(projectFile).getName();
    }

    private static File projectFolder(String projectFile) {
        File file = new File(projectFile).getAbsoluteFile();
        return file.isDirectory() ? file : file.getParentFile();
    }

    @Override
    public Map<String, Vector<String>> getConfigs() {
        Map<String, Vector<String>> configs = new LinkedHashMap<>();
        Vector<String> names = new Vector<>();
        names.add(name);
        configs.put(name, names);
        return configs;
    }
}
