package com.obrorix.embracebluetooth.util
