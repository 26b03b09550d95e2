/*
 * Part of the stand-in of the store's in-app billing service (stubs/): GLOAPI only names the type.
 */
package com.rentevo.lom3.global;

public class PurchaseDatabase {
}
