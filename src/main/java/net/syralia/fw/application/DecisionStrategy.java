package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks its rules, in the order they were added, whether a firmware target
 * is to be updated.  Any one rule accepting is enough until
 * <code>joinLogicalAnd</code> is called; after that every rule must accept.
 */
public class DecisionStrategy {

  private List rules = new ArrayList();

  private boolean logicalAnd = false;

  public void add( DecisionRule rule ) {
    rules.add(rule);
  }

  /**
   * From now on every rule must accept.
   */
  public void joinLogicalAnd() {
    logicalAnd = true;
  }

  /**
   * @return true if the rules accept the target.  Stops at the first rule
   * that rejects (AND) or accepts (OR).
   */
  public boolean decide( FirmwareTarget target ) {
    for( Iterator i = rules.iterator() ; i.hasNext() ; ) {
      boolean accepted = ((DecisionRule)i.next()).accept(target);
      if( accepted != logicalAnd ) {
        return accepted;
      }
    }
    return logicalAnd;
  }

}
