#include "main.h"

void led_toggle(void);

int main(void)
{
  for (;;) {
    for (volatile unsigned int i = 0; i < LED_DELAY; i++) {
    }
    led_toggle();
  }
}
