/**
 * RPOJECTGEN_FILENAME: places the binary image of another project in this one, under the symbol
 * below (GCC .incbin).
 */
__asm__(
"  .section .rodata\n"
"  .global PROJECTGEN_LINKBINSYMBOL\n"
"  .balign 4\n"
"PROJECTGEN_LINKBINSYMBOL:\n"
"  .incbin \"PROJECTGEN_LINKBINFILE\"\n"
);
