package Util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static path and text helpers shared by the parsers, generators, linker writers and the tool.
 * Paths may come from project files written on either platform, so the path helpers accept both
 * '/' and '\' as separators; separator is the separator of the running platform.
 */
public final class Functions {

    /** The separator of the running platform, as a string. */
    public static final String separator = File.separator;

    private static final Random RANDOM = new Random();

    private Functions() {
    }

    public static String getSeparator() {
        return separator;
    }

    /**
     * Replaces every from character of s by to, e.g. to turn a Windows path into a platform one.
     * A null s gives null.
     */
    public static String changeFileStructure(String s, char from, char to) {
        if (s == null)
            return null;
        return s.replace(from, to);
    }

    /** Index of the last '/' or '\' in path, or -1. */
    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /** The path without its trailing separators, a lone root separator aside. */
    private static String trimEnd(String path) {
        while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\")))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * The parent of path, as written (no separator is changed): "a/b/c.x" gives "a/b", "/c.x"
     * gives "/", a bare name gives "" and "", null or a lone root give null, so climbing parents
     * ends.
     */
    public static String getParent(String path) {
        if (path == null || path.isEmpty())
            return null;
        path = trimEnd(path);
        int index = lastSeparator(path);
        if (index < 0)
            return "";
        if (index == 0)
            return path.length() > 1 ? path.substring(0, 1) : null;
        return path.substring(0, index);
    }

    /** The name of the folder that holds path, e.g. "EWARM" for "p/EWARM/App.ewp". */
    public static String getFirstParent(String path) {
        return getFileName(getParent(path));
    }

    /** The last element of path, for either separator: "a\b/c.x" gives "c.x". */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        path = trimEnd(path);
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * The extension of the file named by path with its leading dot, from the last dot of the name:
     * ".ewp", ".c", or ".cproject" for a file named .cproject; "" when the name has no dot.
     *
     * @throws IOException when path is null
     */
    public static String getExtension(String path) throws IOException {
        if (path == null)
            throw new IOException("No file name to take an extension from");
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    /** A folder path read from a project file, with its separators turned into the platform's. */
    public static String getFile(String path) {
        return changeFileStructure(changeFileStructure(path, '\\', separator.charAt(0)), '/',
                separator.charAt(0));
    }

    /** True for an existing regular file. */
    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** True for an absolute path of this platform, a rooted path or a Windows drive path. */
    public static boolean isAbsolute(String path) {
        return new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")
                || path.matches("^[A-Za-z]:[\\\\/].*");
    }

    public static String toUpper(String s) {
        return s.toUpperCase();
    }

    /** A random non-negative number, e.g. for the unique ids of an Eclipse project. */
    public static int getRandomNumber() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /** The items of a comma-separated list, trimmed; empty items are left out. */
    public static Vector<String> stringToVector(String list) {
        Vector<String> items = new Vector<>();
        if (list == null)
            return items;
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty())
                items.add(item.trim());
        }
        return items;
    }

    /**
     * Keys of the file and group maps read from a project end in "_" and a configuration name,
     * e.g. "Drivers\x.c_Debug". Returns the longest configuration of configs that ends the key
     * that way, else the text after the last "_".
     */
    public static String getConfig(String key, Vector<String> configs) {
        String found = null;
        for (String config : configs) {
            if (key.endsWith("_" + config) && (found == null || config.length() > found.length()))
                found = config;
        }
        if (found == null)
            found = key.substring(key.lastIndexOf('_') + 1);
        return found;
    }

    /** The key without its "_" and configuration suffix (see getConfig). */
    public static String getGroupName(String key, Vector<String> configs) {
        return key.substring(0, key.length() - getConfig(key, configs).length() - 1);
    }

    /** True when the key carries a "_" configuration suffix. */
    public static boolean hasUnderScore(String key) {
        return key.contains("_");
    }

    /** The .cproject file in folder dir, or null when there is none. */
    public static String getCprojectFile(String dir) {
        File cproject = new File(dir, ".cproject");
        return cproject.isFile() ? cproject.getPath() : null;
    }

    /**
     * The project folders of an Eclipse workspace folder: its sub-folders that hold a .cproject,
     * sorted by name.
     */
    public static Vector<String> getTTSGroups(String workspaceDir) {
        Vector<String> groups = new Vector<>();
        File[] folders = new File(workspaceDir).listFiles(File::isDirectory);
        if (folders == null)
            return groups;
        Arrays.sort(folders);
        for (File folder : folders) {
            if (getCprojectFile(folder.getPath()) != null)
                groups.add(folder.getPath());
        }
        return groups;
    }

    /**
     * Turns the location of an Eclipse linked resource, "PARENT-n-PROJECT_LOC/rest", into the path
     * relative to the project folder that the generators wrote it from: n-1 times ".." then rest,
     * with platform separators. Other locations only get platform separators.
     */
    public static String getTSFileLoc(String locationUri) {
        String location = locationUri.trim();
        Matcher parent = Pattern.compile("^PARENT-(\\d+)-PROJECT_LOC[/\\\\]?(.*)$", Pattern.DOTALL)
                .matcher(location);
        if (parent.matches()) {
            StringBuilder path = new StringBuilder();
            for (int i = 1; i < Integer.parseInt(parent.group(1)); i++)
                path.append("..").append(separator);
            location = path + parent.group(2);
        }
        return getFile(location);
    }

    /**
     * The value of the IAR options GFPUCoreSlave and GBECoreSlave for a core name such as
     * "Cortex-M4" (the text after the last space of the database CPUcore). The codes are IAR's
     * own; the first five are the ones IARParser reads back. An unknown core gives "".
     */
    public static String getIARCPU(String cpu) {
        if (cpu == null)
            return "";
        switch (cpu) {
            case "Cortex-M0":
                return "34";
            case "Cortex-M0+":
                return "35";
            case "Cortex-M1":
                return "36";
            case "Cortex-M3":
                return "38";
            case "Cortex-M4":
                return "39";
            case "Cortex-M4F":
                return "40";
            case "Cortex-M7":
                return "41";
            case "Cortex-M33":
                return "58";
            default:
                return "";
        }
    }
}
