package com.solrovia.playfi.sdk.rhapsody;

public class RhapsodyApi implements java.io.Serializable {
}
