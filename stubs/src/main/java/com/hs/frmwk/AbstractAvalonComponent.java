package com.hs.frmwk;

import org.apache.avalon.framework.logger.AbstractLogEnabled;

/**
 * Stand-in for the host server framework's base of its Avalon components; the framework itself
 * can't be had. Like the framework's own, it stands on Avalon's AbstractLogEnabled.
 */
public abstract class AbstractAvalonComponent extends AbstractLogEnabled {
}
