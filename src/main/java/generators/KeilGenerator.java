package generators;

import result.Result;

/**
 * The generator of MDK-ARM (Keil) projects. It writes none of their settings yet: every hook is the
 * base's, which leaves the project as it is.
 */
public class KeilGenerator extends Generator {

    public KeilGenerator(Result res) {
        super(res);
    }
}
