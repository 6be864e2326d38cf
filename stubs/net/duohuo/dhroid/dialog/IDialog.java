// Stand-in for DHroid's net.duohuo.dhroid.dialog.IDialog: the type under which the app binds its
// dialog helper in Ioc. Nothing in the app or in these stand-ins calls a method through it.
package net.duohuo.dhroid.dialog;

public interface IDialog {
}
