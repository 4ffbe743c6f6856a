/*
 * Names the three PPG LED colours as plain cases with no raw codes.
 */
package com.obrorix.embracebuffer

enum class EmbracePPGLed {
	Green,
	Red,
	IR;
}
