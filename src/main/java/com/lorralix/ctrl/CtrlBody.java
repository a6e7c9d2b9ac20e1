/*
 * Body control: a CtrlLayout that adds no fields or behaviour.
 */
package com.lorralix.ctrl;

public class CtrlBody extends CtrlLayout {
}
