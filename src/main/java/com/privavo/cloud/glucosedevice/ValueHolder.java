package com.privavo.cloud.glucosedevice;

public class ValueHolder <T>  {
}
