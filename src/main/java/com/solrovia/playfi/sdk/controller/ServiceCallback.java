package com.solrovia.playfi.sdk.controller;

interface ServiceCallback {
}
