package exc.gx;

/**
 * One entry of a currency list: an amount in a currency.
 */
class GXCurrency {

  String cur;
  double amt;

  GXCurrency(String cur, double amt) {
    this.cur= cur;
    this.amt= amt;
  }
}
