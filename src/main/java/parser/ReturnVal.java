/*
 * Holds an integer total and a LexUnit expression, each read and replaced through a getter and
 * setter; getExpr ignores its argument.
 */
package parser;

import data.LexUnit;

class ReturnVal 
{
  private int n = 0;
  private int totVal = 0;
  private LexUnit exp = null;
  
  public int getTotVal(){
      return this.totVal;
  }
  public void resetTotVal(int newType){
      this.totVal = newType;
  }
  public LexUnit getExpr(int type){
      return this.exp;
  }
  public void setExpr(LexUnit expr){
      this.exp=expr;
  }
}
