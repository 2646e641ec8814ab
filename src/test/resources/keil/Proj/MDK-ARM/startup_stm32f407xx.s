Stack_Size      EQU     0x400
Heap_Size       EQU     0x200
