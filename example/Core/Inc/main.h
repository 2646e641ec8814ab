#ifndef MAIN_H
#define MAIN_H

#define LED_DELAY 500000U

#endif
