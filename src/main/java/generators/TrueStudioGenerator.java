package generators;

import result.Result;

/**
 * The generator of TrueSTUDIO projects. It writes none of their settings yet: every hook is the
 * base's, which leaves the project as it is.
 */
public class TrueStudioGenerator extends Generator {

    public TrueStudioGenerator(Result res) {
        super(res);
    }
}
