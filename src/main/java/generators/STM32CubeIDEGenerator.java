package generators;

import result.Result;

/**
 * The generator of STM32CubeIDE projects. It writes none of their settings yet: every hook is the
 * base's, which leaves the project as it is.
 */
public class STM32CubeIDEGenerator extends Generator {

    public STM32CubeIDEGenerator(Result res) {
        super(res);
    }
}
