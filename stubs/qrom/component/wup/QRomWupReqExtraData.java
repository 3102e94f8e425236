/*
 * Stand-in for the qrom request extras handed back with each reply; this project reads none.
 */
package qrom.component.wup;

public class QRomWupReqExtraData {
}
