package com.belvezo.init;

interface ResultListener {
	void onResult2(int commandId, long objectValue);
}
