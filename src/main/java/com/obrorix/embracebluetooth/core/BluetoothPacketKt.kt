package com.obrorix.embracebluetooth.core
