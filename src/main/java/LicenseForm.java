/*
 * Presents a form for entering a license key, next to a general key field that is filled in
 * beforehand. Unlock hands the typed key to LicenseKeys.registerKey and then checks isRegistered
 * to choose a success or a failure alert. Postpone refills both fields, and exit calls the
 * midlet's exitApp.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LicenseForm extends Form implements CommandListener 
{
    
    private static String appTitle = "IQ Lights Off Game";
    private Command postponeCommand;
    private Command unlockCommand;
    private Command exitCommand;
    private TextField generalKeyField;
    private TextField licenseKeyField;
    public GameMidlet midlet;
    
    public LicenseForm(String title, GameMidlet midlet) 
    {
        super(title);
      
        this.midlet = midlet;

       postponeCommand = new Command("Zurückstellen", Command.OK, 2);
       unlockCommand = new Command("Entriegeln", Command.OK, 1);  

       exitCommand = new Command("Ausgang", Command.OK, 3);  

       // Both fields hold at most 10 characters. The general key field starts with
       // LicenseKeys.generalKey(), while the license field accepts only decimal input.
       generalKeyField = new TextField("Allgemeiner Schlüssel:", LicenseKeys.generalKey(), 10, TextField.ANY);
       licenseKeyField = new TextField("Lizenz-Schlüssel:", "", 10, TextField.DECIMAL);
       
       this.addCommand(postponeCommand);
       this.addCommand(unlockCommand);
       this.addCommand(exitCommand);
       this.append(generalKeyField);
       this.append(licenseKeyField);
       this.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) 
    {
        if (cmd == postponeCommand) 
        {
           generalKeyField.setString(LicenseKeys.generalKey());
           licenseKeyField.setString("");
        }
        else 
        if (cmd == exitCommand) 
        {
            midlet.exitApp();
        } 
        else 
        if (cmd == unlockCommand) 
        {
            // The outcome is read afterwards through isRegistered, and that result decides which
            // alert is shown.
            LicenseKeys.registerKey(licenseKeyField.getString());
            
            if (LicenseKeys.isRegistered())           
                showAlert("Danke für das Registrieren dieser Anwendung! Wir hoffen, dass Sie sie genießen!", true); 
            else
                showAlert("Falsche Daten! Gehen Sie bitte zu www.vendor-shop.example und kaufen Sie den Lizenz-Schlüssel!", false);                            
        }
    }

    private void showAlert(String alertText, boolean isPositive) 
    {
        Alert alert = new Alert(appTitle, alertText, null, AlertType.INFO);
        
        // FOREVER keeps the alert up until the user dismisses it. The display then moves to the
        // displayable passed as the second argument of setCurrent.
        alert.setTimeout(Alert.FOREVER);
        
        if (isPositive)
        {
            // onUnlocked runs before the alert appears, and after dismissal the midlet is shown. A
            // failed attempt returns to this form instead, so the key can be typed again.
            midlet.onUnlocked();
                       
            midlet.display.setCurrent(alert, midlet);
        }
        else
        {
            midlet.display.setCurrent(alert, this);
        }
    }
}
