/*
 * Event that holds one int form value through a getter and setter; the value starts at 0.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class ExChangeEvent {
    private int form ;

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }
}
