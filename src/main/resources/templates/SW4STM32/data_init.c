/*
 * data_init.c: initialises the data in RAM, for code that does it itself (e.g. after a low-power
 * mode): copies the initialised data from flash and clears the zero-initialised data, between the
 * symbols the GNU linker script of the project defines.
 */
#include <stdint.h>
#include <string.h>

extern uint32_t _sidata, _sdata, _edata, _sbss, _ebss;

void data_init(void)
{
  memcpy(&_sdata, &_sidata, (size_t)((char *)&_edata - (char *)&_sdata));
  memset(&_sbss, 0, (size_t)((char *)&_ebss - (char *)&_sbss));
}
