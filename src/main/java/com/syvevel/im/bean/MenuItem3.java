package com.syvevel.im.bean; public class MenuItem3 {}
