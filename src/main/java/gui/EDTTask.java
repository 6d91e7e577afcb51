package gui;

import data.ModelI;

/**
 * holds string to be written to statusbar
 * plus propertychangequeue property.  if
 * message is null or empty, it is not written 
 */ 
public class EDTTask implements Runnable
{
  private String errmessage;
  private String pname;
  private Object value;
  ModelI model;
  private CommonResources cRes;
  
  private boolean userselect = false;

  public EDTTask(String errmessage, 
                 String pname, Object value,
                 ModelI model,
                 CommonResources cRes)
    {
      this.errmessage = errmessage;
      this.pname = pname;
      this.value = value;
      this.model = model;
      this.cRes = cRes;
      // pname, value and model must be non-null. errmessage may be null.
      if ((pname == null) || (value == null) || (model == null))
        {
          throw new IllegalArgumentException();
        }
    }

  public void run()
    {
      // The message goes out before the property is set, so it is visible when listeners react to
      // the change.
      if ((errmessage != null) && !(errmessage.equals("")))
        {
          cRes.getStatusBar().setEMessage(errmessage);
        }
      model.setProperty(pname, value);
    }
}
