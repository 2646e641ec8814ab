package builders;

/**
 * The builder of TrueSTUDIO projects. It holds the build settings of its base; the build actions are not
 * written yet.
 */
public class TrueStudioBuilder extends Builder {
}
