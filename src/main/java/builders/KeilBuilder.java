package builders;

/**
 * The builder of MDK-ARM (Keil) projects. It holds the build settings of its base; the build actions are not
 * written yet.
 */
public class KeilBuilder extends Builder {
}
