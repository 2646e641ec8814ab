/**
 * sysmem.c: the heap of the C library (newlib) for a GCC build.
 *
 * _sbrk hands out memory from the end of the program (_end, from the linker script) up to the
 * bottom of the reserved stack (_estack - _Min_Stack_Size).
 */
#include <errno.h>
#include <stddef.h>
#include <stdint.h>

extern uint8_t _end;            /* first free byte after .bss, from the linker script */
extern uint8_t _estack;         /* top of the stack, from the linker script */
extern uint32_t _Min_Stack_Size; /* stack size reserved by the linker script */

static uint8_t *heap_end = NULL;

void *_sbrk(ptrdiff_t incr)
{
  const uint8_t *limit = &_estack - (uintptr_t)&_Min_Stack_Size;
  uint8_t *prev;

  if (heap_end == NULL)
  {
    heap_end = &_end;
  }
  if (heap_end + incr > limit)
  {
    errno = ENOMEM;
    return (void *)-1;
  }
  prev = heap_end;
  heap_end += incr;
  return (void *)prev;
}
