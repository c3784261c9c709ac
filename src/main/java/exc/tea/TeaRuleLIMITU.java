/*
 * Limit rule that checks expenses against the 'U' amount from TccExp.
 */
package exc.tea;

public class TeaRuleLIMITU extends TeaRuleLIMIT {
  
  public TeaRuleLIMITU () {
    setType ('U');
  }
}
