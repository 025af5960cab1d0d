/*
 * An empty abstract layer that adds nothing to AbstractSequenceBase, so its subclasses inherit
 * that class unchanged.
 */
package app.sequence;

import base.AbstractSequenceBase;

public abstract class SequenceBase extends AbstractSequenceBase {
}
