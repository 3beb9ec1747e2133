# adds the second array element to itself
	.pos 0
init:	irmovl Stack, %esp	# set up stack
	irmovl array, %ebx
	mrmovl 4(%ebx), %eax
	call Sum
	halt
Sum:	addl %eax, %eax
	ret

	.align 16
array:	.long 0xd
	.long -3	# second
	.word 0x102
	.byte 7
	.pos 0x100
Stack:
