package builders;

/**
 * The builder of SW4STM32 projects. It holds the build settings of its base; the build actions are not
 * written yet.
 */
public class SW4STM32Builder extends Builder {
}
