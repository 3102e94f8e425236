/*
 * Stand-in for the qrom reply extras handed to each reply; this project reads none.
 */
package qrom.component.wup;

public class QRomWupRspExtraData {
}
