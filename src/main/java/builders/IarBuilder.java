package builders;

/**
 * The builder of EWARM (IAR) projects. It holds the build settings of its base; the build actions are not
 * written yet.
 */
public class IarBuilder extends Builder {
}
