#include "main.h"

volatile unsigned int led_state;

void led_toggle(void)
{
  led_state ^= 1U;
}
