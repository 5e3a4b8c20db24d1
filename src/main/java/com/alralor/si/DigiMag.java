/*
 * Declares a subclass of MainFrame that adds no members or behavior of its own.
 */
package com.alralor.si;

import com.telsator.mainframe.MainFrame;

public class DigiMag extends MainFrame
{
}
