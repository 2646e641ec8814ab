package convertor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The converter: where the device database ships, and the debug trace the parsers, generators and
 * linker writers leave as they go.
 * <p>
 * The trace is off unless the system property {@value #DEBUG_LOG_PROPERTY} names a log file. Then
 * generateDebugInfoFile appends each line to that file, opening it when it is not open yet, and
 * closeDebugLogFile closes it until the next line.
 */
public class Convertor {

    /** Class-path resource of the device database that selneRen.Families reads. */
    public static final String DEVICE_DATABASE = "/devicedb/devices.xml";

    /** System property naming the debug log file; unset, there is no trace. */
    public static final String DEBUG_LOG_PROPERTY = "convertor.debugLog";

    private static Writer debugLog;

    /**
     * The URI of the shipped device database, in the form DocumentBuilder.parse(String) and the
     * Xerces DOMParser take.
     *
     * @throws URISyntaxException           when the resource location is no valid URI
     * @throws SAXException                 declared for the callers that read the database
     * @throws ParserConfigurationException declared for the callers that read the database
     */
    public String getDeviceDataBase() throws URISyntaxException, SAXException, ParserConfigurationException {
        URL database = Convertor.class.getResource(DEVICE_DATABASE);
        return database.toURI().toString();
    }

    public static synchronized void openDebugLogFile() throws IOException {
        String logFile = System.getProperty(DEBUG_LOG_PROPERTY);
        if (debugLog == null && logFile != null && !logFile.isEmpty())
            debugLog = new FileWriter(logFile, true);
    }

    public static synchronized void generateDebugInfoFile(String info) throws IOException {
        openDebugLogFile();
        if (debugLog != null) {
            debugLog.write(info);
            debugLog.flush();
        }
    }

    public static synchronized void closeDebugLogFile() throws IOException {
        if (debugLog != null) {
            debugLog.close();
            debugLog = null;
        }
    }
}
