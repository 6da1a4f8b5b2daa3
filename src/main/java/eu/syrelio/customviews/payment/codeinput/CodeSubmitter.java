/*
 * A single method that takes a code string and passes it on; each implementation decides where it
 * goes.
 */
package eu.syrelio.customviews.payment.codeinput;

public interface CodeSubmitter {

    void submitCode(String code);
}
