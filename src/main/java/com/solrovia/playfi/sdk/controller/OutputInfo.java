package com.solrovia.playfi.sdk.controller;

class OutputInfo {
}
