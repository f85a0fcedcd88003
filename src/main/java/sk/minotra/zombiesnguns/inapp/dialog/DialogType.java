/*
 * Kinds of purchase dialog; DialogFactory maps each one to a layout and class.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

public enum DialogType {
	RESULT_ONEBTN,
	CONFIRM_WITH_TERMS,
	CONFIRM,
	PROGRESS,
	CODE_UNLOCK,
	RESULT_TWOBTN
}
