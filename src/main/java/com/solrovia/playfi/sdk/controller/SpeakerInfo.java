package com.solrovia.playfi.sdk.controller;

class SpeakerInfo {
}
