<#-- U-Boot additions to its device tree (<name>-u-boot.dtsi). -->
<@header/>
<@devices/>
